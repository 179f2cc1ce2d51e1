// Stand-in for the app's hot-fix patch service (its patch SDK is not served here).
// check() is where the SDK would be asked to query and load a new patch; here each query is counted
// and its time kept, so a caller can see that the check ran.
package hotfix;

public class HotfixManager {

    public static final HotfixManager instance = new HotfixManager();

    public int checks;
    public long lastCheckTime;

    public void check() {
        checks++;
        lastCheckTime = System.currentTimeMillis();
    }
}
