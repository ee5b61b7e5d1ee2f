/*
 * Subclasses the support FileProvider unchanged, adding no fields or methods.
 */
package cn.dradaria.paycomponent.manager;

import android.support.v4.content.FileProvider;

public class UpgradeProvider extends FileProvider {
}
