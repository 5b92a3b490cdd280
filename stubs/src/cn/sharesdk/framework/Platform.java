/*
 * Stand-in for ShareSDK's Platform (a social sharing service, not served by any registry): the
 * platform a share went to, handed to PlatformActionListener.
 */
package cn.sharesdk.framework;

public class Platform {
}
