/*
 * Registers SVG view managers and two native modules with React Native. All view-manager queries
 * go through getViewManagersMap, whether they ask for names, for all specs or for one manager.
 * That method builds a name-to-spec map on the first call and reuses it afterwards, and each spec
 * wraps a Provider, so a manager object is created only when its provider is asked. Module
 * metadata comes from a class named with the $$ReactModuleInfoProvider suffix when it can be
 * loaded; otherwise it is read at runtime from ReactModule annotations.
 */
package com.horcrux.svg;

import androidx.annotation.Nullable;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.ViewManagerOnDemandReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Provider;

public class SvgPackage extends BaseReactPackage implements ViewManagerOnDemandReactPackage {

  /**
   * Stays null until the first view-manager query. After that it holds one spec for each view name
   * that JavaScript uses.
   */
  @Nullable private Map<String, ModuleSpec> mViewManagers;

  @Override
  public List<String> getViewManagerNames(ReactApplicationContext reactContext) {
    // Returns a new list copied from the cached key set, so a caller changing it does not change
    // the map. The first call also builds the map.
    return new ArrayList<>(getViewManagersMap(reactContext).keySet());
  }

  /**
   * reactContext plays no part in the build. Each key is the name JavaScript uses for a view, and
   * each value defers construction of its manager to a Provider.
   */
  private Map<String, ModuleSpec> getViewManagersMap(ReactApplicationContext reactContext) {
    if (mViewManagers == null) {
      // MapBuilder.newHashMap gives a HashMap, so the name list and the spec list come back in no
      // fixed order.
      Map<String, ModuleSpec> moduleSpecs = MapBuilder.newHashMap();
      // This one variable is reused for every entry. Each put must follow its own assignment, or a
      // name would be stored with the previous provider.
      ModuleSpec viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.GroupViewManager();
        }
      });
      moduleSpecs.put("RNSVGGroup", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.PathViewManager();
        }
      });
      // The basic shapes (path, circle, ellipse, line, rect) each get their own nested manager
      // class.
      moduleSpecs.put("RNSVGPath", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.CircleViewManager();
        }
      });
      moduleSpecs.put("RNSVGCircle", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.EllipseViewManager();
        }
      });
      moduleSpecs.put("RNSVGEllipse", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.LineViewManager();
        }
      });
      moduleSpecs.put("RNSVGLine", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.RectViewManager();
        }
      });
      moduleSpecs.put("RNSVGRect", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.TextViewManager();
        }
      });
      // Text, tspan and textPath are registered as separate view names.
      moduleSpecs.put("RNSVGText", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.TSpanViewManager();
        }
      });
      moduleSpecs.put("RNSVGTSpan", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.TextPathViewManager();
        }
      });
      moduleSpecs.put("RNSVGTextPath", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.ImageViewManager();
        }
      });
      moduleSpecs.put("RNSVGImage", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.ClipPathViewManager();
        }
      });
      // Structural elements (clipPath, defs, use, symbol) follow.
      moduleSpecs.put("RNSVGClipPath", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.DefsViewManager();
        }
      });
      moduleSpecs.put("RNSVGDefs", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.UseViewManager();
        }
      });
      moduleSpecs.put("RNSVGUse", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.SymbolManager();
        }
      });
      moduleSpecs.put("RNSVGSymbol", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.LinearGradientManager();
        }
      });
      // Paint servers and masking (linear and radial gradients, pattern, mask) follow.
      moduleSpecs.put("RNSVGLinearGradient", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.RadialGradientManager();
        }
      });
      moduleSpecs.put("RNSVGRadialGradient", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.PatternManager();
        }
      });
      moduleSpecs.put("RNSVGPattern", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.MaskManager();
        }
      });
      moduleSpecs.put("RNSVGMask", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.FilterManager();
        }
      });
      // Filter and its primitive elements (blend, color matrix, composite, flood, Gaussian blur,
      // merge, offset) follow.
      moduleSpecs.put("RNSVGFilter", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.FeBlendManager();
        }
      });
      moduleSpecs.put("RNSVGFeBlend", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.FeColorMatrixManager();
        }
      });
      moduleSpecs.put("RNSVGFeColorMatrix", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.FeCompositeManager();
        }
      });
      moduleSpecs.put("RNSVGFeComposite", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.FeFloodManager();
        }
      });
      moduleSpecs.put("RNSVGFeFlood", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.FeGaussianBlurManager();
        }
      });
      moduleSpecs.put("RNSVGFeGaussianBlur", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.FeMergeManager();
        }
      });
      moduleSpecs.put("RNSVGFeMerge", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.FeOffsetManager();
        }
      });
      moduleSpecs.put("RNSVGFeOffset", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.ForeignObjectManager();
        }
      });
      moduleSpecs.put("RNSVGForeignObject", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new RenderableViewManager.MarkerManager();
        }
      });
      moduleSpecs.put("RNSVGMarker", viewManagerSpec);
      viewManagerSpec = ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
        @Override
        public NativeModule get() {
          return new SvgViewManager();
        }
      });
      // The root SVG view uses SvgViewManager rather than a nested RenderableViewManager class,
      // and its JavaScript name ends in Android.
      moduleSpecs.put("RNSVGSvgViewAndroid", viewManagerSpec);
      // The field is assigned only after every entry has been added, so later calls skip the build
      // and get the complete map.
      mViewManagers = moduleSpecs;
    }

    return mViewManagers;
  }

  /**
   * No JavaScript modules are exported, and the empty list returned is immutable.
   */
  public List<Class<? extends JavaScriptModule>> createJSModules() {
    return Collections.emptyList();
  }

  @Nullable
  @Override
  public ViewManager createViewManager(ReactApplicationContext reactContext, String viewManagerName) {
    // An unknown name gives null instead of an exception. A known name gets a new manager on every
    // call, because each Provider constructs a fresh instance.
    ModuleSpec spec = getViewManagersMap(reactContext).get(viewManagerName);
    return spec != null ? (ViewManager) spec.getProvider().get() : null;
  }

  @Override
  public NativeModule getModule(String name, @Nonnull ReactApplicationContext reactContext) {
    // Only two module names are recognized, and any other name returns null. Each call constructs
    // a new module with the given context.
    switch (name) {
      case "RNSVGSvgViewModule":
        return new SvgViewModule(reactContext);

      case "RNSVGRenderableModule":
        return new RNSVGRenderableManager(reactContext);

      default:
        return null;
    }
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    try {
      // Loads the provider class by name through reflection. newInstance needs a no-argument
      // constructor that this code can access.
      ReactModuleInfoProvider reactModuleInfoProvider =
          (ReactModuleInfoProvider)
              Class.forName("com.horcrux.svg.SvgPackage$$ReactModuleInfoProvider")
                  .newInstance();
      return reactModuleInfoProvider;
    } catch (ClassNotFoundException e) {
      // No generated provider: build the module info by hand.
      return new ReactModuleInfoProvider() {
        @Override
        public Map getReactModuleInfos() {
          // The info map is rebuilt from scratch each time it is requested.
          final Map<String, ReactModuleInfo> reactModuleInfoMap = new HashMap<>();
          Class<?>[] moduleList =
              new Class<?>[] {
                SvgViewModule.class,
                RNSVGRenderableManager.class,
              };

          for (Class<?> moduleClass : moduleList) {
            // Each listed class must carry a ReactModule annotation. Without one, reactModule is
            // null and the name() call throws NullPointerException.
            ReactModule reactModule = moduleClass.getAnnotation(ReactModule.class);

            // The key and the info name both come from the annotation. The last argument is true
            // for every module, and the other flags are copied from the annotation.
            reactModuleInfoMap.put(
                reactModule.name(),
                new ReactModuleInfo(
                    reactModule.name(),
                    moduleClass.getName(),
                    reactModule.canOverrideExistingModule(),
                    reactModule.needsEagerInit(),
                    reactModule.isCxxModule(),
                    true));
          }

          return reactModuleInfoMap;
        }
      };
    } catch (InstantiationException e) {
      // An instantiation or access failure cannot be recovered here, so it becomes a
      // RuntimeException that keeps the original cause.
      throw new RuntimeException(
          "No ReactModuleInfoProvider for MyPackage$$ReactModuleInfoProvider", e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(
          "No ReactModuleInfoProvider for MyPackage$$ReactModuleInfoProvider", e);
    }
  }

  @Override
  protected List<ModuleSpec> getViewManagers(ReactApplicationContext reactContext) {
    // Returns a copy of all specs in map order. Like the name list, the first call builds the map.
    return new ArrayList<>(getViewManagersMap(reactContext).values());
  }
}
