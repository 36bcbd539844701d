/*
 * Stand-in for the Nuwa hot-fix library's marker class: the classes name it so that a patch could
 * replace them; here it is an empty class.
 */
package cn.jiajixin.nuwa;

public class Hack {
}
