// Stand-in for the maker's security guard SDK cipher component
// (com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent). Only its shape
// is here: the guard never initialises, so SecurityGuardManager hands out no instance of it.
package com.alibaba.wireless.security.open.staticdataencrypt;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataEncryptComponent {

    byte[] staticBinarySafeEncryptNoB64(int mode, String key, byte[] data, String authCode) throws SecException;
}
