// Stand-in for the terminal's "syrevan_misc" system service (cash drawer and LED display, a
// device): the members CoolPos calls act as a plain device and log what they do; the others stay
// as the vendor's compile stub had them.
package syrevan.misc;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.TreeMap;

/**
 * The drawer opens, the LED shows the text it is given on a row, and clear blanks every row. The
 * other methods only throw RuntimeException.
 */
public class SyrevanMISCManager {
  private static final String TAG = "SyrevanMISC";

  private final TreeMap<Integer, String> ledRows = new TreeMap<>();

  public SyrevanMISCManager(Context context) {    Log.i(TAG, "misc device ready"); }

  public List<SyrevanMISC> getSyrevanMISCList(int type) {    throw new RuntimeException("Stub!"); }

  public int getVersion() {    throw new RuntimeException("Stub!"); }

  public int setCashbox() {    Log.i(TAG, "cash drawer opened"); return 0; }

  public int setSupplementaryLed(int state) {    throw new RuntimeException("Stub!"); }

  public int setLedDisplay(int code, String strValue) {    ledRows.put(code, strValue); Log.i(TAG, "LED display " + ledRows); return 0; }

  public void clearLedDisplay() {    ledRows.clear(); Log.i(TAG, "LED display " + ledRows); }
}
