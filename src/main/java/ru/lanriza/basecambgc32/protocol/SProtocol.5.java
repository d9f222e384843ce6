package ru.lanriza.basecambgc32.protocol;

import ru.lanriza.basecambgc32.app.MyApplication;

public class SProtocol {

  private static void updateAutoPID( byte[] buffer, int size ) throws ParseException {
    DeviceParams params = MyApplication.getDeviceParams();
    int position = 3;

    try {
      Profile profile = params.getCurrentProfile();
      Profile.EulerAngle[] angles = { profile.getRoll(), profile.getPitch(), profile.getYaw() };
      // Gains are grouped by kind: all three P values, then all I, then all D, each in roll,
      // pitch, yaw order.
      for ( Profile.EulerAngle e : angles ) {
        e.P.set( buffer[ position++ ] & 0xFF );
      }
      for ( Profile.EulerAngle e : angles ) {
        e.I.set( buffer[ position++ ] & 0xFF );
      }
      for ( Profile.EulerAngle e : angles ) {
        e.D.set( buffer[ position++ ] & 0xFF );
      }
      // remaining bytes of the packet are not parsed
      position += 48;
      // Payload is 9 gain bytes plus 48 skipped, so size must be 57.
      if ( size + 3 != position )
        throw new ParseException( "Wrong updateAutoPID format: left " + ( size - position ) + " bytes" );
    } catch ( IndexOutOfBoundsException e ) {
      throw new ParseException( "Wrong updateAutoPID format: left " + ( size - position ) + " bytes" );
    }
  }

  private static boolean isValid( byte[] buffer, int size, int crc ) {
    int sum = 0;
    // Sums from index 4 up to, not including, size, so size acts as an end index here.
    for ( int i = 4; i < size; i++ )
      sum += buffer[ i ];
    return ( sum % 256 ) == crc;
  }

  public static RealTimeData parseRealTimeData( byte[] buffer, int size ) throws ParseException {
    RealTimeData rt = new RealTimeData();
    byte cmd = buffer[ 0 ];

    int position = 3;

    try {
      RealTimeData.EulerAngleRT[] angles = { rt.getRoll(), rt.getPitch(), rt.getYaw() };
      for ( RealTimeData.EulerAngleRT e : angles ) {
        e.setAcc( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
        e.setGyro( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      }
      rt.setDebug1( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.setDebug2( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.setDebug3( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.setDebug4( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );

      for ( RealTimeData.EulerAngleRT e : angles )
        e.setRc( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.setRcCmd( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      // Only roll and pitch carry an external value; yaw has none in this layout.
      rt.getRoll().setExtFc( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.getPitch().setExtFc( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );

      for ( RealTimeData.EulerAngleRT e : angles )
        e.setAngle( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) * ( 360 / 16384f ) );
      for ( RealTimeData.EulerAngleRT e : angles )
        e.setFrameAngle( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) * ( 360 / 16384f ) );
      for ( RealTimeData.EulerAngleRT e : angles )
        e.setRcAngle( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) * ( 360 / 16384f ) );

      rt.setCycleTime( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.setI2cErrorCount( getIntUnsigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.setErrorCode( buffer[ position++ ] & 0xFF );
      rt.setBatLevel( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );

      rt.setOtherFlags( buffer[ position++ ] & 0xFF );

      rt.setCurImu( buffer[ position++ ] & 0xFF );
      rt.setCurProfile( buffer[ position++ ] & 0xFF );
      // A profile index outside 0–4 returns null instead of throwing, so callers must check for
      // null.
      if ( rt.getCurProfile() < 0 || rt.getCurProfile() >= 5 ) {
        return null;
      }
      for ( RealTimeData.EulerAngleRT e : angles )
        e.setPower( buffer[ position++ ] & 0xFF );
      // Command 25 carries 61 more bytes: three 2-byte motor angles, then 55 bytes skipped below.
      if ( cmd == 25 ) {
        for ( RealTimeData.EulerAngleRT e : angles )
          e.setMotorAngle( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) * ( 360 / 16384f ) );
        // skip the remaining fields of the extended format
        position += 1;
        position += 3 * 2;
        position += 2;
        position += 3 * 2;
        position += 1;
        position += 1;
        position += 1;
        position += 1;
        position += 3 * 2;
        position += 30;
      }

      // size counts only payload bytes after the 3-byte prefix, so a well-formed packet ends
      // exactly at size + 3.
      if ( size + 3 != position )
        throw new ParseException( "Wrong parseRealTimeData format: left " + ( size - position ) + " bytes" );

    } catch ( IndexOutOfBoundsException e ) {
      throw new ParseException( "Wrong parseRealTimeData format: left " + ( size - position ) + " bytes" );
    }

    return rt;

  }

  public static byte[] getDataAdjVarsState() {
    Profile p = MyApplication.getDeviceParams().getCurrentProfile();
    byte[] buffer = new byte[ 1 + 4 ];

    int i = 0;
    buffer[ i++ ] = intToByteU( p.SelectedTriggerSlot.get() );

    // An out-of-range analog slot throws ArrayIndexOutOfBoundsException.
    Profile.AnalogType at = p.AnalogTypes[ p.SelectedAnalogSlot.get() ];

    buffer[ i++ ] = intToByteU( at.SrcCh.get() );
    buffer[ i++ ] = intToByteU( at.ParamID.get() );


    buffer[ i++ ] = intToByteU( at.SrcCh.get() );
    buffer[ i++ ] = intToByteU( at.ParamID.get() );

    return buffer;
  }

}
