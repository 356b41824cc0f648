package com.lenovo.pop.advertise;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The adverts of one answer, as AdvertiseCache keeps them. */
public class AdvertiseList implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Public and mutable; starts empty rather than null.
     */
    public List<AdvertiseInfo> list = new ArrayList<AdvertiseInfo>();
}
