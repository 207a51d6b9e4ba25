import com.prirezo.common.DataFormat;
import com.prirezo.common.SocketPrint;
import com.prirezo.common.SysExceptionSet;

/**
 * Example caller of the library classes: sends one ZPL label for each amount to a network printer
 * (host:port) through SocketPrint; the sends that fail are kept in a SysExceptionSet and raised
 * together as one SysException once every label has been tried.
 */
public class PrintLabels
{
	public static void main(String[] args) throws Exception
	{
		DataFormat dataFormat = new DataFormat();
		SysExceptionSet exceptions = new SysExceptionSet();
		for (int i = 1; i < args.length; i++)
		{
			try
			{
				SocketPrint socketPrint = new SocketPrint();
				socketPrint.setSocketName(args[0]);
				socketPrint.setMessage("^XA^FO50,50^FD" + dataFormat.convertMoneyToDisplay(args[i]) + "^FS^XZ");
				socketPrint.sendMessage();
			}
			catch (Exception e)
			{
				exceptions.accumulateException(e);
			}
		}
		exceptions.raiseIfException();
	}
}
