/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, not served by any registry): the share
 * content a post reports back with. This project reads nothing from it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
