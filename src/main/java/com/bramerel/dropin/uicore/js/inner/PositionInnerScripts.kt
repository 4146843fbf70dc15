/*
 * Builds JavaScript source text for a web page. One script installs a window.Position object that
 * turns native permission and feedback updates into DOM events. The other installs
 * window.LogUpload, which sends log requests to whichever native bridge exists and turns native
 * replies into DOM events. Both scripts must run in the page before native code calls into them,
 * because PositioningScriptFactory and createLocationPermissionStatusScript emit calls to
 * window.Position.reportFeedback, window.Position.setLocationPermission, window.handleLogDateList
 * and window.handleUploadResult.
 */
package com.bramerel.dropin.uicore.js.inner

/**
 * Page code listens on window for onPermissionChange, whose detail is { enabled: status }, and for
 * onPositionFeedbackChanged, whose detail is the feedback object passed through unchanged.
 * locationPermission starts at 1 and is overwritten on each setLocationPermission call, so running
 * this script again resets it to 1.
 */
fun createPositionEventJsCode(): String {
    // trimMargin removes everything up to and including each leading '|', so the pipes only mark
    // indentation and never reach the page. Where CustomEvent is not a constructor, the fallback
    // event is dispatched on document rather than on window.
    return """
        |window.Position = {
        |    // 权限状态
        |    locationPermission: 1,
        |
        |    // 权限设置方法
        |    setLocationPermission(status) {
        |        console.log('[Web] location status = ', status);
        |        this.locationPermission = status;
        |        this._dispatchEvent('onPermissionChange', { enabled: status });
        |    },
        |    
        |    // 定位状态信息返回监听，替换以前的 'window.supGeolocation.setPositioningFeedback'
        |    reportFeedback(feedback) {
        |        //console.log(feedback);
        |        this._dispatchEvent('onPositionFeedbackChanged', feedback);
        |    },
        |
        |    // 私有事件派发器
        |    _dispatchEvent(eventName, detail) {
        |        if (typeof window.CustomEvent === 'function') {
        |            const event = new CustomEvent(eventName, { detail });
        |            window.dispatchEvent(event);
        |        } else {
        |            // IE11 回退方案，可能不需要写？
        |            const event = document.createEvent('Event');
        |            event.initEvent(eventName, true, true);
        |            event.detail = detail;
        |            document.dispatchEvent(event);
        |        }
        |    }
        |}
    """.trimMargin()
}

/**
 * requestLogDateList and uploadSelectedLogs try the Android object first and then the
 * MXMLogUploadEvent webkit message handler. Each returns after the first bridge it finds and logs
 * an error if neither exists. Dates reach Android as a JSON string of the form {"dates":[...]} but
 * reach the webkit handler as an object under data. A non-array argument is rejected before any
 * bridge is touched.
 */
fun createPositionLocalRecordJsCode(): String {
    // The IIFE keeps its setup out of the global scope except for three names: window.LogUpload
    // and the two forwarders window.handleLogDateList and window.handleUploadResult. Native code
    // calls the forwarders, which emit onLogDateListReceived and onLogUploadCompleted on window. A
    // failure while building or dispatching one of these events is logged, not thrown.
    return """
        |/**
        | * 日志上传功能 - JS 注入模块
        | * IIFE:创建一个私有的作用域（闭包），防止变量污染全局命名空间。
        | */
        |(function () {
        |    window.LogUpload = {
        |        /**
        |         * 向 Native 请求日志日期列表
        |         */
        |        requestLogDateList() {
        |            // 每端只需要实现一个即可
        |            // Android
        |            if (typeof Android !== 'undefined' && typeof Android.requestLogDateList === 'function') {
        |                Android.requestLogDateList();
        |                return;
        |            }
        |
        |            // 或者 iOS
        |            if (window.webkit && window.webkit.messageHandlers && window.webkit.messageHandlers.MXMLogUploadEvent) {
        |                window.webkit.messageHandlers.MXMLogUploadEvent.postMessage({ method: 'requestLogDateList' });
        |                return;
        |            }
        |
        |            console.error('No native bridge available for requesting log dates.');
        |        },
        |
        |        /**
        |         * 发送选中的日期列表给 Native 开始上传
        |         * @param {string[]} selectedDates - 格式: ['2025-09-28']
        |         */
        |        uploadSelectedLogs(selectedDates) {
        |            if (!Array.isArray(selectedDates)) {
        |                console.error('[LogUpload] selectedDates must be an array of strings.');
        |                return;
        |            }
        |
        |            const data = { dates: selectedDates };
        |            // 每端只需要实现一个即可
        |            // Android
        |            if (typeof Android !== 'undefined' && typeof Android.uploadLogDates === 'function') {
        |                Android.uploadLogDates(JSON.stringify(data));
        |                return;
        |            }
        |
        |            // 或者 iOS
        |
        |            if (window.webkit && window.webkit.messageHandlers && window.webkit.messageHandlers.MXMLogUploadEvent) {
        |                window.webkit.messageHandlers.MXMLogUploadEvent.postMessage({ method: 'uploadLogDates', data });
        |                return;
        |            }
        |
        |            console.error('No native bridge available for uploading logs.');
        |        },
        |
        |        /**
        |         * Native 调用：返回日志日期列表
        |         * @param {Object} response
        |         */
        |        handleLogDateList(response) {
        |            this._dispatchEvent('onLogDateListReceived', response);
        |        },
        |
        |        /**
        |         * Native 调用：上传结果回调
        |         * @param {Object} result
        |         */
        |        handleUploadResult(result) {
        |            this._dispatchEvent('onLogUploadCompleted', result);
        |        },
        |
        |        /**
        |         * 派发自定义事件
        |         */
        |        _dispatchEvent(eventName, detail) {
        |            try {
        |                const event = new CustomEvent(eventName, { detail });
        |                window.dispatchEvent(event);
        |            } catch (err) {
        |                console.error('Failed to dispatch event:', eventName, err);
        |            }
        |        }
        |    };
        |
        |    // 暴露全局函数，供 Native 调用，出现未加载 LogUpload.handleLogDateList 时可以有报错方便调试
        |    window.handleLogDateList = function(response) {
        |        LogUpload.handleLogDateList(response);
        |    };
        |
        |    // 暂时不实现
        |    window.handleUploadResult = function(result) {
        |       LogUpload.handleUploadResult(result);
        |    };
        |
        |})();
    """.trimMargin()
}
