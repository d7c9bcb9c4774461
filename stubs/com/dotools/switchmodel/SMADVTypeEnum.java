// Plain stand-in for the ad switch service (com.dotools.switchmodel): the ad sources an order
// can name. No ad is ever shown.
package com.dotools.switchmodel;

public enum SMADVTypeEnum {
    TT,
    GDT
}
