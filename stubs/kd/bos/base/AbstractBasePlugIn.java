/* Stand-in for the host platform's API: the base of bill and base-data plug-ins. */
package kd.bos.base;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBasePlugIn extends AbstractFormPlugin {
}
