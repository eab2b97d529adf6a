// Stand-in for the module info providers generated for the bundled packages: kind 1 is the
// haptic feedback package's.
package reactpackages;

import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.HashMap;
import java.util.Map;

public class PackageModuleInfoProvider implements ReactModuleInfoProvider {
    private final int kind;

    public PackageModuleInfoProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public Map<String, ReactModuleInfo> getReactModuleInfos() {
        Map<String, ReactModuleInfo> infos = new HashMap<>();
        if (kind == 1) {
            infos.put("RNHapticFeedback",
                new ReactModuleInfo("RNHapticFeedback", "com.garvoto.haptic.RNReactNativeHapticFeedbackModule"));
        }
        return infos;
    }
}
