/*
 * Hands out a new RecognitionBizimpl bound to the given context on each call.
 */
package com.velroto.superyellowpage.recognition.biz;

import android.content.Context;

public class RecognitionBizFactory {

    public static RecognitionBiz cerateRecognitionBiz(Context context) {
        return new RecognitionBizimpl(context);
    }
}
