/*
 * Stands in for the host platform's SdkPublic: marks a type of the public SDK surface.
 */
package kd.sdk.annotation;

import java.lang.annotation.Documented;

@Documented
public @interface SdkPublic {
}
