package com.tordetix.common.bean;

import java.io.Serializable;

/**
 * Base of the beans the API returns.
 */
public class Entity implements Serializable {

    public int id;
}
