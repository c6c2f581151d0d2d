package com.uc.tudoo.mediaplayer.player2;

/**
 * One shared controller. release forgets the instance, so the next getInstance builds a fresh
 * one.
 */
public class SingletonPlayerController extends DefaultPlayerController {
    //私有静态实例，防止被引用，此处赋值为null，目的是实现延迟加载
    private static SingletonPlayerController instance = null;

    private SingletonPlayerController() {

    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized SingletonPlayerController getInstance() {

        if (instance == null) {
            instance = new SingletonPlayerController();
        }

        return instance;
    }

    @Override
    public void release() {
        // The old instance is torn down before the reference is cleared.
        super.release();
        //销毁单例
        instance = null;
    }
}
