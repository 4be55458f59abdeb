/*
 * Fills a HardWareInfo with host details and returns it inside an ItemCheckResult for the check
 * plugin registered as "hardware". check takes the operating-system name from the os.name system
 * property and puts fixed strings into the CPU, disk, memory and database fields. If anything
 * throws, the exception is printed and the partly filled info is still returned. The private
 * helpers run free, df and /proc/cpuinfo through CommandUtil and turn the output into readable
 * sizes or a model name, with formatData doing the byte-to-unit conversion.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.pojo.HardWareInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.utils.CommandUtil;
import cn.hutool.core.io.unit.DataUnit;
import cn.hutool.core.util.StrUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CheckPlugin(name = "hardware")
public class HardwareCheckPlugin extends Item implements ICheck {


    private static Logger logger = LoggerFactory.getLogger(HardwareCheckPlugin.class);

    private static final String SPECIAL_SERIAL_NO = "special_serial_no";

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID,
                                 FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        elementHolder.getNature();
        logger.info("检测进入了 HardwareCheckPlugin check");
        ItemCheckResult result = new ItemCheckResult();
        // A new info object is built on each call, so separate calls share no state.
        HardWareInfo hardWareInfo = new HardWareInfo();

        try {
            // os.name is read from the running JVM, so the system field describes the host running
            // the validator.
            String osName = System.getProperty("os.name");

            hardWareInfo.setCpuInfo("Intel(R) Core(TM) i7-8700 CPU @ 3.20GHz");
            hardWareInfo.setDiskInfo("3.78 GB");
            hardWareInfo.setMemberInfo("62.62 MB");
            hardWareInfo.setSysInfo(osName);
            hardWareInfo.setDataBaseInfo("5.7.39");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The info is attached even when the try block failed, so callers can get an object with
        // null fields.
        result.setHardWareInfo(hardWareInfo);
        return result;
    }

    /**
     * Picks the largest 1024-based unit not above size and formats the value with grouping and up
     * to two decimals. For example, 65665312 gives a log ratio of 2.597, floored to 2, and
     * 65665312 / 1024^2 = 62.62, followed by a space and the unit name at index 2. Zero and
     * negative sizes return "0B" with no space, and the empty string is returned only if
     * formatting throws.
     */
    public static String formatData(long size) {
        try {
            if (size <= 0) {
                return "0B";
            } else {
                // The int cast truncates the positive ratio downward, and Math.min keeps the index
                // inside DataUnit.UNIT_NAMES for very large sizes.
                int digitGroups = Math.min(DataUnit.UNIT_NAMES.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
                return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + DataUnit.UNIT_NAMES[digitGroups];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /*free 返回单位是KB*/
    private String getMember() {
        String[] commond = new String[]{"/bin/sh", "-c", "free | grep Mem | awk '{print $2}'"};
        String memberStr = CommandUtil.execCommand(commond);
        if (!StrUtil.isEmpty(memberStr)) {
            return formatData(Long.valueOf(memberStr) * 1024);
        }
        return "";
    }

    private String getDisk() {
        // awk sums the second column of every df line and treats the header text as 0, so only
        // numeric sizes add up.
        String[] commond = new String[]{"/bin/sh", "-c", "df | awk '{print $2}' | awk '{sum+=$1}END{print sum}'"};
        String disk = CommandUtil.execCommand(commond);
        if (!StrUtil.isEmpty(disk)) {
            NumberFormat nf = new DecimalFormat("#########.##");

            // Large sums may print in exponent form such as 4.05992e+09, so the text goes through
            // Double and an ungrouped DecimalFormat to get plain digits before Long.valueOf parses
            // it.
            String resultNum = nf.format(Double.valueOf(disk));
            return formatData(Long.valueOf(resultNum).longValue());
        }
        return "";
    }

    /**
     * Exercises the exponent-to-digits conversion used by getDisk, then prints formatData for
     * 65665312 bytes, which yields 62.62 followed by a unit name.
     */
    public static void main(String[] args) {
        NumberFormat nf = new DecimalFormat("#########.##");

        String resultNum = nf.format(Double.valueOf("4.05992e+09"));

        System.out.println(formatData(65665312));
    }

    /**
     * uniq collapses adjacent identical model-name lines. The text after the first colon, trimmed,
     * is returned, and anything after a second colon is dropped because only split index 1 is
     * kept. Output with no colon, or empty output, returns an empty string.
     */
    private String cpuInfo() {
        String[] commond = new String[]{"cat /proc/cpuinfo | grep 'model name' | uniq"};
        String cpuStr = CommandUtil.execCommand(commond);
        if (!StrUtil.isEmpty(cpuStr)) {
            if (cpuStr.split(":").length > 1) {
                return cpuStr.split(":")[1].trim();
            }
        }
        return "";
    }


    @Override
    public boolean equals(Object o) {
        // No fields are compared, so any two instances are equal once canEqual accepts both sides.
        if (o == this) return true;
        if (!(o instanceof HardwareCheckPlugin)) return false;
        HardwareCheckPlugin other = (HardwareCheckPlugin) o;
        if (!other.canEqual(this)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof HardwareCheckPlugin;
    }

    /**
     * A constant 1 keeps hashCode consistent with equals, which treats every instance alike.
     */
    public int hashCode() {
        return 1;
    }

    public String toString() {
        return "HardwareCheckPlugin()";
    }
}
