// Stand-in for the iFlytek speech service API: told when the synthesizer is ready.
package com.iflytek.speech;

public interface InitListener {
    void onInit(int code);
}
