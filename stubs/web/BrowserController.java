// Stand-in for the in-app browser's controller and the page view it drives.
package web;

public class BrowserController {
    /** The page view: the URL it shows and the referrer it came from. */
    public static class Page {
        public String url;
        public String referrer;

        public void navigate(String url, String referrer) {
            this.url = url;
            this.referrer = referrer;
        }
    }

    public final Page view = new Page();
}
