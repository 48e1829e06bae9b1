package emoji;
public class Emojicon {
}
