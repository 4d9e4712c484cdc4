package com.cloudstore.eccom.constant;

/**
 * Stands in for the e-cology platform enum com.cloudstore.eccom.constant.WeaBoolAttr (the host is not rebuilt).
 */
public enum WeaBoolAttr {
    TRUE, FALSE
}
