/*
 * Declares an empty final class with no members.
 */
package cn.nortaro.newsreader;

public final class EmptyHolder {
}
