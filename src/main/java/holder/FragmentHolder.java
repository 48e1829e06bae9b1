package holder;
public class FragmentHolder {
}
