package com.pelrerex.hrbrid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTmpTest {
  @Test public void smoke() throws Exception {
    assertEquals("BabyNite", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    assertEquals("com.pelrerex.hrbrid.babynite", RuntimeEnvironment.getApplication().getPackageName());
  }
}
