/*
 * Exposes RNUtilsModule and three view managers to React Native, creating new instances on each
 * call. The module comes back in an immutable singleton list. The view managers go into a mutable
 * list in this order: ReactHKJCModalHostManager, ReactFloatViewManager, then ReactWebViewManager.
 */
package app.platform;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.fendavio.RNUtilsModule;
import com.fendavio.views.ReactFloatViewManager;
import com.fendavio.views.ReactHKJCModalHostManager;
import com.fendavio.views.webview.ReactWebViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactUtilsPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        return Collections.singletonList(new RNUtilsModule(reactApplicationContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        List<ViewManager> viewManagers = new ArrayList<>();
        viewManagers.add(new ReactHKJCModalHostManager());
        viewManagers.add(new ReactFloatViewManager());
        viewManagers.add(new ReactWebViewManager());
        return viewManagers;
    }
}
