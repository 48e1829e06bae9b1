package listener;
public interface DateSelectListener {
}
