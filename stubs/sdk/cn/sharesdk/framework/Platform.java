// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which no registry serves: a share platform that records what it is asked to share and whose signed-in account can be removed.
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Platform {

    /** What one share carries. */
    public static class ShareParams {
        public String title;
        public String text;
        public String url;
        public String imageUrl;
    }

    private final String name;
    private boolean accountRemoved;
    private final List<ShareParams> shared = Collections.synchronizedList(new ArrayList<ShareParams>());

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * There is no platform app here to hand the share to: it is recorded, in order.
     */
    public void share(ShareParams params) {
        shared.add(params);
    }

    public List<ShareParams> getShared() {
        synchronized (shared) {
            return new ArrayList<>(shared);
        }
    }

    /**
     * Forgets the account signed in on this platform.
     */
    public void removeAccount(boolean removeCookie) {
        accountRemoved = true;
    }

    public boolean isAccountRemoved() {
        return accountRemoved;
    }
}
