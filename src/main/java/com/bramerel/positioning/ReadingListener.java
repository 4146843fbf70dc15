package com.bramerel.positioning;

/**
 * 位移读数监听接口。
 */
public interface ReadingListener extends Listener {

    /**
     * 处理位移读数，默认不做任何事。
     *
     * @param displacement 最新的位移读数。
     */
    default void onReadingChanged(Displacement displacement) {
    }
}
