// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which no registry serves: a share platform whose signed-in account can be removed.
package cn.sharesdk.framework;

public class Platform {

    private final String name;
    private boolean accountRemoved;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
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
