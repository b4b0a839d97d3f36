// Stand-in for the Fuse SDK's Player: a friend in the friends list the SDK hands to its listener.
package com.fusepowered.util;

public class Player
{
}
