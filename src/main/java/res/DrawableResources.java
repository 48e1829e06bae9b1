package res;
public class DrawableResources {
}
