package questionadapter;
public class CoursePagerAdapter {
}
