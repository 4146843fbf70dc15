package com.bramerel.positioning

/**
 * 提取消息的时间
 */
internal val ScannedTimeExtractor: (Timestamped) -> Long = Timestamped::getTime
