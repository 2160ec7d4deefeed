package lifecycle;

/** The fragment lifecycle events that BaseFragment's lifecycleSubject carries. */
public enum FragmentEvent {
    ATTACH
}
