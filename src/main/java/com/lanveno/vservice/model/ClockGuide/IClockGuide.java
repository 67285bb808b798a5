/*
 * Supplies index-matched lists of title, button, hint and image resource ids, plus click actions,
 * for a guide.
 */
package com.lanveno.vservice.model.ClockGuide;

import java.util.List;

public interface IClockGuide {
    List<Integer> getTitleIds();
    List<Integer> getBtnTextIds();
    List<Integer>  getHintTitleIds();
    List<Integer>  getHintContentIds();
    List<Integer>  getImageIds();
    List<Runnable> getCallbacks();
}
