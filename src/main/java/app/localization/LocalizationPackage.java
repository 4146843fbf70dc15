/*
 * Registers the ReactNativeLocalization native module with React Native, building a new instance
 * for the given context each time createNativeModules is called. The package adds no views, so
 * createViewManagers returns an empty fixed-size list from Arrays.asList.
 */
package app.localization;

import com.babisoft.ReactNativeLocalization.ReactNativeLocalization;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalizationPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        ArrayList<NativeModule> modules = new ArrayList<>();
        modules.add(new ReactNativeLocalization(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList();
    }
}
