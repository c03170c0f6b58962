// Stand-in for the terminal's misc-device descriptor that SyrevanMISCManager lists; nothing reads it.
package syrevan.misc;

public class SyrevanMISC {
}
