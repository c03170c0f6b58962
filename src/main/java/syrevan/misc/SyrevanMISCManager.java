package syrevan.misc;

import android.content.Context;

import java.util.List;

/**
 * Each method here only throws RuntimeException, so no list, version, return code or display
 * change comes from this class itself.
 */
public class SyrevanMISCManager {

  public SyrevanMISCManager(Context context) {    throw new RuntimeException("Stub!"); }

  public List<SyrevanMISC> getSyrevanMISCList(int type) {    throw new RuntimeException("Stub!"); }

  public int getVersion() {    throw new RuntimeException("Stub!"); }

  public int setCashbox() {    throw new RuntimeException("Stub!"); }

  public int setSupplementaryLed(int state) {    throw new RuntimeException("Stub!"); }

  public int setLedDisplay(int code, String strValue) {    throw new RuntimeException("Stub!"); }

  public void clearLedDisplay() {    throw new RuntimeException("Stub!"); }
}
