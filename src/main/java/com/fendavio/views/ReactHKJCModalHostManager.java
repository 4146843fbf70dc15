/*
 * The manager keeps a stock ReactModalHostManager and forwards each modal prop to it, so the props
 * behave exactly as in React Native's modal. Layout goes through HKJCModalHostShadowNode, which
 * both shadow-node methods must name. When a view is attached, addEventEmitters wires the dialog's
 * show and close-request callbacks to the view's event dispatcher. After each batch of prop
 * updates, showOrUpdate puts the changes on screen.
 */
package com.fendavio.views;

import androidx.annotation.Nullable;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.modal.ReactModalHostManager;
import com.facebook.react.views.modal.ReactModalHostView;

import java.util.Map;

/**
 * The app's modal host: React Native's modal view (a dialog over the activity), whose content
 * HKJCModalHostShadowNode sizes, and which sends ShowEvent and HKJCRequestCloseEvent to JS. Its props are
 * React Native's modal manager's.
 */
public class ReactHKJCModalHostManager extends ViewGroupManager<ReactModalHostView> {

    private final ReactModalHostManager modalHostManager = new ReactModalHostManager();

    @Override
    public String getName() {
        return "ReactHKJCModalHost";
    }

    @Override
    protected ReactModalHostView createViewInstance(ThemedReactContext reactContext) {
        return new ReactModalHostView(reactContext);
    }

    /**
     * This method and getShadowNodeClass must agree, or the layout system would measure the
     * content with a different node than the one it creates.
     */
    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new HKJCModalHostShadowNode();
    }

    @Override
    public Class<? extends LayoutShadowNode> getShadowNodeClass() {
        return HKJCModalHostShadowNode.class;
    }

    /**
     * The base manager drops the view first, then the view is told so it can tear down its own
     * dialog.
     */
    @Override
    public void onDropViewInstance(ReactModalHostView view) {
        super.onDropViewInstance(view);
        view.onDropInstance();
    }

    @ReactProp(name = "animationType")
    public void setAnimationType(ReactModalHostView view, @Nullable String animationType) {
        modalHostManager.setAnimationType(view, animationType);
    }

    @ReactProp(name = "transparent")
    public void setTransparent(ReactModalHostView view, boolean transparent) {
        modalHostManager.setTransparent(view, transparent);
    }

    @ReactProp(name = "statusBarTranslucent")
    public void setStatusBarTranslucent(ReactModalHostView view, boolean statusBarTranslucent) {
        modalHostManager.setStatusBarTranslucent(view, statusBarTranslucent);
    }

    @ReactProp(name = "hardwareAccelerated")
    public void setHardwareAccelerated(ReactModalHostView view, boolean hardwareAccelerated) {
        modalHostManager.setHardwareAccelerated(view, hardwareAccelerated);
    }

    /**
     * Listeners are attached only when the tag has a dispatcher. Without one, the modal never
     * sends onShow or onRequestClose to JS.
     */
    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, ReactModalHostView view) {
        EventDispatcher dispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, view.getId());
        if (dispatcher != null) {
            view.setOnRequestCloseListener(dialog -> dispatcher.dispatchEvent(new HKJCRequestCloseEvent(view.getId())));
            view.setOnShowListener(dialog -> dispatcher.dispatchEvent(new ShowEvent(view.getId())));
            view.setEventDispatcher(dispatcher);
        }
    }

    /**
     * Maps each native event name to the JS prop that receives it, so the names must match the
     * events' EVENT_NAME values.
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>of(
                HKJCRequestCloseEvent.EVENT_NAME, MapBuilder.of("registrationName", "onRequestClose"),
                ShowEvent.EVENT_NAME, MapBuilder.of("registrationName", "onShow"));
    }

    /**
     * The base transaction applies the batched props first. showOrUpdate then shows the dialog or
     * updates it, so all changes from one update reach it together.
     */
    @Override
    protected void onAfterUpdateTransaction(ReactModalHostView view) {
        super.onAfterUpdateTransaction(view);
        view.showOrUpdate();
    }
}
