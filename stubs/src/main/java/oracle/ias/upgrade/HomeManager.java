// Stand-in for the upgrade assistant's home manager: the source Oracle home and the destination
// instance of the run under way, as the run's Environment was given them.
package oracle.ias.upgrade;

public class HomeManager {

    static String s_sourceHome;
    static String s_destInstance;

    public static String getSourceHomePath() { return s_sourceHome; }
    public static String getDestInstancePath() { return s_destInstance; }
}
