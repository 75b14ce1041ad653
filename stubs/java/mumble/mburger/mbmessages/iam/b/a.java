// Stand-in for the MBurger in-app messages SDK's button action (obfuscated class
// mumble.mburger.mbmessages.iam.b.a): a() is the action's link, e.g. "Product_12".
package mumble.mburger.mbmessages.iam.b;

public class a {

    private final String link;

    public a(String link) {
        this.link = link;
    }

    public String a() {
        return link;
    }
}
