package com.bramerel.dropin.uicore.js

/**
 * The shared formatters use this as the global name of the native bridge, but the token script
 * below names Android directly and does not follow this value.
 */
val PLATFORM_JS_PREFIX = "Android"

/**
 * 创建 Token 获取的 JS 代码。
 *
 * 这个函数生成一段 JS 代码，定义了一个异步函数 fetchTokenFromExternal，
 * 用于从外部（Android原生）请求 token。
 *
 * @return JS 代码字符串
 */
fun createTokenFetchJsCode(): String {
    // The promise settles only once: the native reply or the 5000 ms default timeout, whichever
    // comes first. Each call replaces window.handleTokenResponse, so only the latest pending
    // request gets the reply.
    return """
        function fetchTokenFromExternal(timeout = 5000) {
            return new Promise((resolve, reject) => {
                let isResolved = false;

                // 定义全局回调函数
                window.handleTokenResponse = function(response) {
                    if (!isResolved) {
                        isResolved = true;
                        resolve(response);
                    }
                };

                // 设置超时
                setTimeout(() => {
                    if (!isResolved) {
                        isResolved = true;
                        reject(new Error("Request timed out"));
                    }
                }, timeout);

                // 向 Native 发送消息
                if (typeof Android !== "undefined"){
                   Android.refreshTokenSync();
                } else {
                   reject(new Error("Android bridge not available."));
                }
            });
        }
    """.trimIndent()
}

/**
 * 格式化 Android JS 配置代码。
 *
 * @param diConfig DIConfig 配置。
 * @return 格式化后的 JS 配置代码。
 */
fun formatAndroidJsConfiguration(diConfig: String): String {
    // Escaped so the JSON stays inside the single-quoted JS string literal, as the token script does
    val escaped = diConfig
        .replace("\\", "\\\\")
        .replace("'", "\\'")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
    return """
        window.AppConfig = {
            diConfig: '$escaped',
            cleanup: function() {
                delete window.AppConfig;
            }
        };
    """.trimIndent()
}

/**
 * 格式化拦截器 JS 代码。
 *
 * @param parameter 参数名。
 * @param intercept 拦截状态。
 * @return 格式化后的 JS 代码。
 */
fun formatAndroidInterceptJsListener(parameter: String, intercept: Boolean): String {
    // Existing AppRouter entries are kept and only the named flag is set, e.g. "back" and true
    // give window.AppRouter.back = true.
    return """
        window.AppRouter = window.AppRouter || {};
        window.AppRouter.$parameter = $intercept;
    """.trimIndent()
}
