/*
 * Event that carries a list as its payload.
 */
package com.zt.pm2x.measure;

import java.util.List;

public class ListEvent{
    public List list;
    public ListEvent(List list){
        this.list=list;
    }
}
