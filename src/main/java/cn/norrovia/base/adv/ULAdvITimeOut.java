/*
 * Callback that ULAdvTimeOut calls when a load timer runs out before being destroyed.
 */
package cn.norrovia.base.adv;

public interface ULAdvITimeOut {
    void onAdTimeOut();
}
