/*
 * Finds the SvgPackage among the packages MainApplication lists and checks that it has two native
 * modules and that each of its view manager names builds a manager with that name. The names are
 * gathered in a sorted set so their order does not matter; an unknown name yields no manager.
 */
package com.horcrux.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.ralritia.bet.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The project's SvgPackage, as MainApplication lists it, over react-native-svg's classes. */
@RunWith(RobolectricTestRunner.class)
public class SvgPackageTest {
  @Test
  public void modulesAndEachViewManagerByItsName() {
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    ReactHost host = new ReactHost();
    SvgPackage svg = null;
    // If no SvgPackage is listed, svg stays null and the later calls fail.
    for (ReactPackage pkg : ReactHost.packages()) {
      if (pkg instanceof SvgPackage) svg = (SvgPackage) pkg;
    }
    Set<String> modules = new TreeSet<>();
    for (NativeModule module : host.modules(svg)) modules.add(module.getName());
    assertEquals(Set.of("RNSVGRenderableModule", "RNSVGSvgViewModule"), modules);

    List<String> names = svg.getViewManagerNames(host.context);
    // All 29 names must resolve, since the loop below builds a manager for each one.
    assertEquals(29, names.size());
    for (String name : names) assertEquals(name, svg.createViewManager(host.context, name).getName());
    // A name outside the package's list gets null rather than an error.
    assertNull(svg.createViewManager(host.context, "RNSVGUnknown"));
  }
}
