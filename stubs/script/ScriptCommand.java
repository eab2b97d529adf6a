// Stand-in for a script to run in a WebView.
package script;

public class ScriptCommand {
    public final String source;

    public ScriptCommand(String source) {
        this.source = source;
    }
}
