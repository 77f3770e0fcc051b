package com.pelmevel.shared.ypm;

public interface YPMItemPricer {
}
