/*
 * Declares an empty class with no state and no behaviour.
 */
package com.elnorix.dorvivik.bean;

public class Placeholder {
}
