// Stand-in for Facebook Audience Network's AdChoicesView: the ad's choices badge; the code only declares one.
package com.facebook.ads;

public class AdChoicesView {
}
