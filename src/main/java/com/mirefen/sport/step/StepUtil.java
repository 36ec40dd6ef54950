/*
 * Reacts to incoming USB frames using two static flags. Until isStart is set, every frame triggers
 * ready(). After that, byte 5 of the frame decides the step. A value of 0xB1 sets isReady and
 * calls bf(). A value of 0xB2 restarts the test while not ready, or calls bf() once ready. Every
 * step sends through the shared ServerFactory instance, and cancel() clears isStart so later
 * frames fall back to ready().
 */
package com.mirefen.sport.step;

import android.util.Log;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.usb.ServerFactory;

public class StepUtil {
    public static boolean isStart=false;
    public static boolean isReady=false;

    /***
     * 收到USB中的数据
     * @param data
     */
    public static void dealData(byte[] data){
        if (isStart){
            // Whenever isStart is true, data must hold at least six bytes, or reading index 5
            // throws ArrayIndexOutOfBoundsException.
            if(data[5]==(byte)0xB1){
                isReady=true;
                bf();
            }else if(data[5]==(byte)0xB2){
                if(!isReady){
                    startTest();
                }else{
                    bf();
                }
            }
        }else{
            ready();
        }

    }
    public static void startTest(){
        isStart=true;
        // Clearing isReady here means each later 0xB2 frame starts the test again until a 0xB1
        // frame arrives.
        isReady=false;
        ServerFactory.getInstance(MyApplication.getContext()).sendData(new byte[]{});
        Log.e("start","start");
    }
    public static void ready(){
        ServerFactory.getInstance(MyApplication.getContext()).sendData(new byte[]{});
        Log.e("","");
    }
    public static void bf(){
        ServerFactory.getInstance(MyApplication.getContext()).sendData(new byte[]{});
        Log.e("","");
    }
    public static void cancel(){
        isStart=false;
        ServerFactory.getInstance(MyApplication.getContext()).sendData(new byte[]{});
        Log.e("cancel","cancel");
    }
}
