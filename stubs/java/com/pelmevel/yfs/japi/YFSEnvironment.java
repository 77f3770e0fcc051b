// Stand-in for the platform's API environment marker (com.pelmevel.yfs.japi); written from how YPM calls it.
package com.pelmevel.yfs.japi;

public interface YFSEnvironment {
}
