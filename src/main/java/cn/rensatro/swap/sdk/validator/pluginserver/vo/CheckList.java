/*
 * Holds a list of CheckVO entries loaded from JSON and finds one by a substring of its name. main
 * reads check.json from the classpath, parses it as an array of these lists and prints the match.
 */
package cn.rensatro.swap.sdk.validator.pluginserver.vo;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.List;

import lombok.Data;
import org.apache.commons.io.FileUtils;

@Data
public class CheckList {
    private List<CheckVO> checkVOList;

    public static void main(String[] args) throws IOException {
        String path = CheckList.class.getClassLoader().getResource("check.json").getPath();
        System.out.println(path);
        List<CheckList> list = JSON.parseArray(FileUtils.readFileToString(new File(path), "UTF-8"), CheckList.class);
        CheckVO checkVO = null;
        // Each list that matches overwrites checkVO, so the match from the last matching list is
        // the one printed.
        for (CheckList checkList : list) {
            if (checkList.getCheckVO("出生证明电子证照") != null) {
                checkVO = checkList.getCheckVO("出生证明电子证照");
            }
        }
        System.out.println(checkVO.toString());
    }

    public CheckVO getCheckVO(String checkName) {
        // Substring match returning the first hit in list order, or null when nothing matches.
        return checkVOList.stream().filter(o -> o.getName().contains(checkName)).findFirst().orElse(null);
    }
}
