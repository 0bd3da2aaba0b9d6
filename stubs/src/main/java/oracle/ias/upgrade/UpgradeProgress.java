// Stand-in for the upgrade assistant's progress display: counts and names the items on the
// console.
package oracle.ias.upgrade;

public class UpgradeProgress {

    private int m_count = 0;

    public void incCurrentCount() {
        m_count++;
        System.out.println("Progress: item " + m_count + " done");
    }

    public void setCurrentItemName(String name) {
        System.out.println("Progress: " + name);
    }
}
