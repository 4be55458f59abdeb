/*
 * Helpers for validation: a FileHolder lookup that turns any exception into an empty string, and
 * two checks of an integer against a threshold written as an operator symbol plus a number. For ≈,
 * both checks accept a difference of up to diff in either direction.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckProperty;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import java.util.List;

public class CommonUtils {

    /**
     * Any exception from getValue is swallowed and an empty string is returned, so a failing key
     * reads the same as an empty value.
     */
    public static String getValue(FileHolder fileHolder,String key){
        try {
            return fileHolder.getValue(key);
        }catch (Exception e){
        }
        return "";
    }

    /**
     * An empty or null list passes. Each rule is a symbol followed by a number parsed from
     * substring(1), so with the rule >5, the value 5 fails and 6 passes. The first failing
     * property ends the loop with false.
     */
    public static boolean logicalExpressionCheck(List<CheckProperty> checkPropertyList,double diff){
        if(CollUtil.isEmpty(checkPropertyList)){
            return true;
        }
        boolean result = true;
        for(CheckProperty property : checkPropertyList){
            if(StrUtil.isEmpty(property.getCheckRule())){
                continue;
            }
            // Properties with a negative value, like those with no rule, are skipped rather than
            // failed.
            if(property.getValue() < 0){
                continue;
            }
            if(property.getCheckRule().contains(">")){
                if(property.getValue() <= Integer.parseInt(property.getCheckRule().substring(1))){
                    result = false;
                    break;
                }
            }
            if (property.getCheckRule().contains("≥")){
                if(property.getValue() < Integer.parseInt(property.getCheckRule().substring(1))){
                    result = false;
                    break;
                }
            }
            if(property.getCheckRule().contains("<")){
                if(property.getValue() >= Integer.parseInt(property.getCheckRule().substring(1))){
                    result = false;
                    break;
                }
            }
            if(property.getCheckRule().contains("≤")){
                if(property.getValue() > Integer.parseInt(property.getCheckRule().substring(1))){
                    result = false;
                    break;
                }
            }
            if(property.getCheckRule().contains("≈")){
                // With the rule ≈10 and diff 0.5, the value 10 passes, and 11 fails because its
                // difference of 1 exceeds 0.5.
                double difference = property.getValue() - Double.parseDouble(property.getCheckRule().substring(1));
                if(difference > diff || difference < -diff){
                    result = false;
                    break;
                }
            }
            if(property.getCheckRule().contains("=")){
                if(property.getValue() != Integer.parseInt(property.getCheckRule().substring(1))){
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Takes the symbol and the number separately and matches the symbol exactly, so an unknown
     * symbol returns true. accuracy is parsed as an int except for ≈, where it may be a decimal.
     */
    public static boolean logicalCheck(String symbol,String accuracy,int value,double diff){
        boolean result = true;
            if(">".equals(symbol)){
                if(value <= Integer.parseInt(accuracy)){
                    result = false;
                }
            }
            if ("≥".equals(symbol)){
                if(value < Integer.parseInt(accuracy)){
                    result = false;
                }
            }
            if("<".equals(symbol)){
                if(value >= Integer.parseInt(accuracy)){
                    result = false;
                }
            }
            if("≤".equals(symbol)){
                if(value > Integer.parseInt(accuracy)){
                    result = false;
                }
            }
            if("≈".equals(symbol)){
                double difference = value - Double.parseDouble(accuracy);
                if(difference > diff || difference < -diff){
                    result = false;
                }
            }
            if("=".equals(symbol)){
                if(value != Integer.parseInt(accuracy)){
                    result = false;
                }
            }
        return result;
    }
}
