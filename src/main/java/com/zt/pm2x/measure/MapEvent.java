/*
 * Event that carries a map as its payload.
 */
package com.zt.pm2x.measure;

import java.util.Map;

public class MapEvent{
    public Map map;
    public MapEvent(Map map){
        this.map=map;
    }
}
