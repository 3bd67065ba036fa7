package com.zt.pm2.completionUptoStandard.groupStatistical;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 把统计行对象转成Map：键为字段名，值为字段值，供详细画面按字段名取值
 */
public class TransBeanToMapUtil {

    public static Map<String, Object> objectToMap(Object obj) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Field field : obj.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            map.put(field.getName(), field.get(obj));
        }
        return map;
    }
}
