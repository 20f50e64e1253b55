package lorrelin.proto.com.view.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called then the wheel view started scrolling.
 * <p>The onScrollingFinished() method is called then the wheel view stopped scrolling.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked then the wheel view started scrolling.
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked then the wheel view stopped scrolling.
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
