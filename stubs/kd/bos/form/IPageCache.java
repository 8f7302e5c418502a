/* Stand-in for the host platform's API: the per-page string cache. */
package kd.bos.form;

import java.util.HashMap;

public class IPageCache extends HashMap<String, String> {
}
